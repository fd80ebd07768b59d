1
Kitchen|Kitchen Smoke|Smoke detected|2026-12-17 12:00:00
